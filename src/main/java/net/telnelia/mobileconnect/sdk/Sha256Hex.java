/*
 * Hashes bytes with SHA-256 and formats the 32-byte digest as uppercase hex pairs separated by
 * colons.
 */
package net.telnelia.mobileconnect.sdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Sha256Hex {

   public static String sha256Hex(byte[] data) throws NoSuchAlgorithmException {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      byte[] hashBytes = md.digest(data);

      StringBuilder hexString = new StringBuilder();
      for (int i = 0; i < hashBytes.length; i++) {
         // Masking with 0xff turns a negative byte into the range 0 to 255; for example, byte -1
         // becomes FF after uppercasing. The result has 32 pairs and 31 colons.
         String hex = Integer.toHexString(0xff & hashBytes[i]);

         if (hex.length() == 1) hexString.append('0');

         hexString.append(hex.toUpperCase());

         if (i < hashBytes.length - 1) hexString.append(':');
      }

      return hexString.toString();
   }
}
