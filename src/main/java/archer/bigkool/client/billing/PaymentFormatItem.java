/*
 * Holds a price and a gold amount, set either through the two-argument constructor or by
 * deserialize from a JSON object.
 */
package archer.bigkool.client.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFormatItem {
    private int price;
    private String gold;

    public PaymentFormatItem() {}

    public PaymentFormatItem(int p, String g) {
        price = p;
        gold = g;
    }

    public int getPrice() {
        return price;
    }

    public String getGold() {
        return gold;
    }

    /**
     * Absent keys keep the current values; a "price" that cannot be read as an int throws before
     * "gold" is read, so gold stays unchanged.
     */
    public void deserialize(JSONObject formatObj) {
        if (formatObj != null) {
            try {
                if (formatObj.has("price")) {
                    price = formatObj.getInt("price");
                }
                if (formatObj.has("gold")) {
                    gold = formatObj.getString("gold");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
