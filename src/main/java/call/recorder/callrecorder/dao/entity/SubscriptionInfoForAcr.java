package call.recorder.callrecorder.dao.entity;

import java.io.Serializable;

/**
 * {
 *"ret" : "0",
 *"msg" : "success",
 *"data" : {
 *"subscription_info" : {
 *"valid" : true,
 *"cancelReason" : "-1",
 *"date_start" : "...",
 *"date_end" : "...",
 *"uid" : "5",
 *"origin_transaction_id" : "...",
 *"product_id" : "monthly"
 *}
 *}
 *}
 */
public class SubscriptionInfoForAcr implements Serializable{

    /**
     * Matches the nested "subscription_info" object. uid and cancelReason are strings there.
     */
    public boolean valid;
    public String cancelReason;
    public String uid;
    public String date_start;
    public String date_end;
    public String origin_transaction_id;
    public String product_id;

}
