package oracle.bi.ccs.client;

import oracle.bi.rpc.BlobUtil;

/**
 * Subclass of BlobUtil used by the CCS RPC infrastructure. The class is currently
 * empty, and just acts as a wrapper. 
 */
public class DataBlobUtil extends BlobUtil {
}
