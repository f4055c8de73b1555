/*
 * Hashes the app's first signing certificate with an algorithm named by the caller and returns the
 * digest as uppercase hexadecimal. getSignatureHash reads the signatures from the package manager,
 * digest hashes the certificate bytes, and toHex writes two characters per byte. An unknown
 * algorithm, a missing package or no signatures all give null.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureHash {
    private static String toHex(byte[] data) {
        char[] charSet = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hex = new char[data.length * 2];
        for (int i = 0; i < data.length; ++i) {
            // Example: byte -1 becomes 0xFF and writes "FF", and 0x1A writes '1' then 'A'.
            int b = data[i] & 0xFF; // unsigned
            hex[2 * i] = charSet[b >>> 4]; // unsigned shift gets high bits
            hex[2 * i + 1] = charSet[b & 0x0F]; // only low 4 bits
        }
        return new String(hex);
    }

    private static String digest(byte[] data, String algo) {
        try {
            MessageDigest md = MessageDigest.getInstance(algo);
            md.update(data);
            data = md.digest();
            return toHex(data);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getSignatureHash(Context context, String algo) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length > 0) {
                // Only the first signature is hashed, and any others are ignored.
                byte[] cert = signatures[0].toByteArray();
                return digest(cert, algo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
