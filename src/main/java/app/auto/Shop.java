/*
 * One static selectedShopId, shared across the client.
 */
package app.auto;

public final class Shop {
    public static int selectedShopId;
}
