/*
 * Builds the messages of a price request's thread, either from the server's JSON of a reply or
 * from the request itself, so both can be shown as one list of replies.
 */
package com.talsatra.app.talsatra.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One message in a price request's thread. A reply from the shop may carry an offer (offerId > 0)
 * with its price.
 */
public class AskPriceReply {
    public String sender;
    public String recipient;
    public String content;
    public String date;
    public String attachment;
    public int offerId;
    public String price;

    static AskPriceReply fromJson(JSONObject json) {
        AskPriceReply reply = new AskPriceReply();
        reply.sender = json.optString("sender");
        // Unlike the other keys, a missing recipient gives null rather than an empty string.
        reply.recipient = json.optString("recipient", null);
        reply.content = json.optString("content");
        reply.date = json.optString("date");
        reply.attachment = json.optString("attachment");
        reply.offerId = json.optInt("offer_id");
        reply.price = json.optString("price");
        return reply;
    }

    /**
     * The request itself as the first message of its thread, its files as the attachment.
     */
    public static AskPriceReply fromAskPrice(AskPrice askPrice) {
        // Only sender, content, date and attachment are set, so recipient and price stay null and
        // offerId stays 0, which marks this entry as carrying no offer.
        AskPriceReply reply = new AskPriceReply();
        reply.sender = askPrice.sender;
        reply.content = askPrice.content;
        reply.date = askPrice.date;
        reply.attachment = TextUtils.join("، ", askPrice.files);
        return reply;
    }
}
