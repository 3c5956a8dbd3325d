/*
 * Payment item that, after the base price and gold fields, also reads a store identifier from the
 * "id" key.
 */
package archer.bigkool.client.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPItem extends PaymentFormatItem {
    private String storeId;

    public String getStoreId() {
        return storeId;
    }

    @Override
    public void deserialize(JSONObject iapObj) {
        // A null object leaves every field unset; a missing "id" prints the exception and leaves
        // storeId null.
        if (iapObj != null) {
            super.deserialize(iapObj);
            try {
                storeId = iapObj.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
