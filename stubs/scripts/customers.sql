// Sample script for JDBCCmd over the query-server stand-in's seed tables.
SELECT ID, NAME, CITY, BALANCE
  FROM CUSTOMERS
  ORDER BY ID;
SELECT NAME, SINCE FROM CUSTOMERS WHERE ACTIVE;
