/*
 * Stand-in for Amazon's in-app purchasing model class com.amazon.device.iap.model.PurchaseUpdatesResponse:
 * one page of receipts, and whether more pages follow.
 */
package com.amazon.device.iap.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class PurchaseUpdatesResponse {

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final List<Receipt> receipts;
    /**
     * Unlike Amazon's class, this stub has no user data or request ID, only status, receipts and
     * the more-pages flag.
     */
    private final boolean hasMore;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, List<Receipt> receipts, boolean hasMore) {
        this.requestStatus = requestStatus;
        this.receipts = receipts;
        this.hasMore = hasMore;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public JSONObject toJSON() throws JSONException {
        final JSONArray array = new JSONArray();
        for (Receipt receipt : receipts) {
            array.put(receipt.toJSON());
        }
        return new JSONObject().put("requestStatus", requestStatus).put("receipts", array).put("hasMore", hasMore);
    }
}
