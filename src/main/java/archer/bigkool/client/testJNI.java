/*
 * Returns a fixed string from a static method.
 */
package archer.bigkool.client;

public class testJNI {
    public static String sum() {
        return "19001570";
    }
}
