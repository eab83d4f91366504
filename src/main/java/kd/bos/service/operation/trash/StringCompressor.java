/*
 * Converts strings to and from a compact text form: the UTF-8 bytes are compressed with a
 * DeflaterOutputStream and then Base64-encoded, and decodeAndDecompress reverses both steps. Both
 * methods return null or empty input unchanged, and any IOException is rethrown as a
 * RuntimeException.
 */
package kd.bos.service.operation.trash;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

class StringCompressor {
    // 将字符串压缩并编码为Base64
    public static String compressAndEncode(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             DeflaterOutputStream dos = new DeflaterOutputStream(baos)) {

            dos.write(input.getBytes("UTF-8"));
            // finish writes the remaining compressed data into baos before toByteArray reads it;
            // without this call the output would be incomplete.
            dos.finish();

            byte[] compressedData = baos.toByteArray();
            return Base64.getEncoder().encodeToString(compressedData);

        } catch (IOException e) {
            throw new RuntimeException("compressAndEncode failed", e);
        }
    }

    // 将Base64编码的字符串解压缩并解码
    public static String decodeAndDecompress(String compressedBase64) {
        if (compressedBase64 == null || compressedBase64.isEmpty()) {
            return compressedBase64;
        }

        try {
            // Input that is not valid Base64 makes the decoder throw IllegalArgumentException,
            // which this method does not catch.
            byte[] compressedData = Base64.getDecoder().decode(compressedBase64);

            try (ByteArrayInputStream bais = new ByteArrayInputStream(compressedData);
                 InflaterInputStream iis = new InflaterInputStream(bais);
                 ByteArrayOutputStream baos = new ByteArrayOutputStream()) {

                byte[] buffer = new byte[1024];
                int len;
                // Reads 1024-byte chunks until read reports no more data, then decodes the bytes
                // as UTF-8 to mirror compressAndEncode.
                while ((len = iis.read(buffer)) > 0) {
                    baos.write(buffer, 0, len);
                }

                return baos.toString("UTF-8");
            }
        } catch (IOException e) {
            throw new RuntimeException("decodeAndDecompress failed", e);
        }
    }
}
