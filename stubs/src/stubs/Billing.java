/*
 * Stand-in for the store's billing service: it answers that the user does not pay. Only a test's
 * own call to setPremium changes that answer.
 */
package stubs;

public class Billing {

    private static boolean premium = false;

    public static boolean isPremium() {
        return premium;
    }

    public static void setPremium(boolean paid) {
        premium = paid;
    }
}
