/*
 * Holds the URS product id and the server public and client private key strings as public
 * constants for the account switch's URS login.
 */
package ursconfig;

/**
 * The URS product and key pair the account switch logs in with. Left empty here: the product
 * sets its own values when it is issued them.
 */
public class UrsConfig {
    public static final String PRODUCT = "";
    public static final String SERVER_PUBLIC_KEY = "";
    public static final String CLIENT_PRIVATE_KEY = "";
}
