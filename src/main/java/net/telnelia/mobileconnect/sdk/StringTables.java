/*
 * Holds text values as arrays of integers and turns them back into strings at run time. Each array
 * stands for one string, with one element per character. decodeString rebuilds the whole string,
 * and decodeFirstChar reads only the first character, returned as an int. FNEdgeMobileConnect uses
 * decodeString for its default base URL.
 */
package net.telnelia.mobileconnect.sdk;

public abstract class StringTables {
    /**
     * The single-element arrays hold one character each, which decodeFirstChar can read directly.
     */
    public static final int[] encodedSuccessStatus = {1560};
    public static final int[] encodedRedirectStatus = {2344};
    public static final int[] encodedFollowedRedirectStatus = {2496};
    public static final int[] encodedLocationHeader = {568, 800, 832, 848, 1016, 784, 800, 808};
    public static final int[] encodedMacParam1 = {816, 848, 832};
    public static final int[] encodedMacParam2 = {1008, 960, 880, 968, 816, 848, 832};
    public static final int[] encodedMacParam3 = {832, 824, 784, 880, 808, 1016, 672, 816, 848, 832};
    public static final int[] encodedMacParam4 = {864, 848, 672, 832, 816, 848, 832};
    public static final int[] encodedMacParam5 = {1008, 960, 880, 968, 304, 816, 848, 832};
    public static final int[] encodedPreAuthPath = {848, 984, 784, 288, 816, 800, 840, 784, 824, 880, 568, 800, 864, 784, 808};
    public static final int[] encodedConnectivityCheckUrl = {792, 1016, 1016, 984, 960, 392, 288, 288, 992, 992, 992, 296, 864, 800, 800, 864, 824, 880, 296, 832, 800, 816};
    public static final int[] encodedPackageNameHeader = {848, 808, 888, 968, 800, 784, 888, 728, 848, 832, 768, 848, 864, 880, 552, 848, 816, 880};
    public static final int[] encodedPackageSignatureHeader = {848, 808, 888, 968, 800, 784, 888, 704, 792, 848};
    public static final int[] encodedCountryCodeParam = {832, 800, 1008, 808, 1016, 968, 912, 576, 800, 888, 880};
    public static final int[] encodedMsisdnParam = {816, 960, 784, 960, 888, 808};
    public static final int[] encodedPassportParam = {984, 848, 960, 960, 984, 800, 968, 1016};
    public static final int[] encodedNationalIdParam = {808, 848, 1016, 784, 800, 808, 848, 824, 528, 888};
    public static final int[] encodedMarketingPermissionParam = {816, 848, 968, 768, 880, 1016, 784, 808, 864, 728, 880, 968, 816, 784, 960, 960, 784, 800, 808};
    public static final int[] encodedShareDataPermissionParam = {960, 792, 848, 968, 880, 632, 848, 1016, 848, 728, 880, 968, 816, 784, 960, 960, 784, 800, 808};
    public static final int[] encodedStoreDataPermissionParam = {960, 1016, 800, 968, 880, 632, 848, 1016, 848, 728, 880, 968, 816, 784, 960, 960, 784, 800, 808};
    public static final int[] encodedAuthSuccessMarker = {848, 1008, 1016, 792, 880, 808, 1016, 784, 832, 848, 1016, 880, 888, 704, 1008, 832, 832, 880, 960, 960, 872, 1008, 824, 824, 912};
    public static final int[] encodedAuthFailureMarker = {848, 1008, 1016, 792, 880, 808, 1016, 784, 832, 848, 1016, 880, 616, 848, 784, 824, 880, 888};
    public static final int[] encodedDefaultBaseUrl = {792, 1016, 1016, 984, 392, 288, 288, 832, 848, 984, 1016, 784, 1000, 880, 296, 872, 848, 968, 848, 888, 848, 912, 296, 808, 880, 1016};
    public static final int[] encodedBaseUrlQueryParam = {832, 816, 888, 432, 968, 880, 888, 784, 968, 880, 832, 1016, 360, 848, 968, 1008, 840, 848, 824, 984, 432, 464, 456, 448, 504, 496};

    // Each value is XOR-ed with 0x58 and shifted right by 3 to give one character.
    public static String decodeString(int[] encodedValue) {
        StringBuilder sb = new StringBuilder();
        // Parsed from hex on every call, giving the same value as the literal 88.
        int rightConvertNumber = Integer.parseInt("58", 16);
        int leftConvertNumber = 3;
        for (int charVal : encodedValue) {
            // 0x58 has no bits set below bit 3, so the XOR never touches the three bits that the
            // shift discards. For example, an input of 592 gives (592 ^ 88) >> 3 = 520 >> 3 = 65,
            // the character A.
            int decoded = (charVal ^ rightConvertNumber) >> leftConvertNumber;
            sb.append((char) decoded);
        }
        // An empty array yields an empty string.
        return sb.toString();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException on an empty array. The cast to char keeps the low 16
     * bits of the decoded value before it widens back to int, so the result lies between 0 and
     * 65535.
     */
    public static int decodeFirstChar(int[] encodedValue) {
        int rightConvertNumber = Integer.parseInt("58", 16);
        int leftConvertNumber = 3;
        return (char) ((encodedValue[0] ^ rightConvertNumber) >> leftConvertNumber);
    }
}
