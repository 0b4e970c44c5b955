/*
 * SQLException for a failed value conversion, naming the source and target classes by full name.
 */
package oracle.bi.jdbc;

import java.sql.SQLException;

class TypeConversionError extends SQLException {

    static final long serialVersionUID = -2993400620433027806L;

    TypeConversionError(Class objectType, Class castType) {
        super("type conversion failed from " + objectType.getName() + " to " + castType.getName());
    }
}
