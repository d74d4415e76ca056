/*
 * Turns lock-pattern cells into bytes, SHA-1 digests and Base64 text, and turns bytes or Base64
 * back into cells. toHashString is the one-way path: cells to bytes, bytes to SHA-1, digest to
 * Base64. The deprecated toBase64String and fromBase64String form a reversible pair that encodes
 * the raw cell bytes.
 */
package com.talrotra.videoplayer.widget;

import android.util.Base64;

import com.talrotra.videoplayer.widget.PatternView.Cell;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts lock pattern cells to bytes (row * 3 + column), SHA-1 hashes and Base64 strings.
 */
public class PatternEncoder {

    /**
     * Inverse of toBytes: byte 7 becomes row 7/3 = 2 and column 7%3 = 1.
     */
    public static List<Cell> toCells(byte[] bytes) {
        List<Cell> cells = new ArrayList<>();
        for (byte b : bytes) {
            cells.add(PatternView.Cell.of(b / 3, b % 3));
        }
        return cells;
    }

    private static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Each cell becomes row*3+column, so a 3x3 grid maps to 0..8 and the list order is kept. An
     * empty list gives an empty array.
     */
    public static byte[] toBytes(List<Cell> cells) {
        byte[] bytes = new byte[cells.size()];
        for (int i = 0, size = bytes.length; i < size; i++) {
            Cell cell = cells.get(i);
            bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        return bytes;
    }

    public static byte[] hashPattern(List<Cell> cells) {
        byte[] bytes = toBytes(cells);
        return sha1(bytes);
    }

    public static String toHashString(List<Cell> cells) {
        byte[] bytes = hashPattern(cells);
        return encodeBase64(bytes);

    }

    @Deprecated
    public static String toBase64String(List<Cell> cells) {
        return encodeBase64(toBytes(cells));
    }


    /**
     * The digest is always 20 bytes, so toHashString returns 28 Base64 characters. SHA-1 is
     * required on every Java platform, so the wrapping RuntimeException is not expected in
     * practice.
     */
    private static byte[] sha1(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return digest.digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Malformed Base64 input makes the decoder throw IllegalArgumentException, which reaches the
     * caller of fromBase64String.
     */
    private static byte[] base64Decode(String content) {
        return Base64.decode(content, Base64.DEFAULT);
    }

    @Deprecated
    public static List<Cell> fromBase64String(String base64) {
        byte[] bytes = base64Decode(base64);
        return toCells(bytes);
    }
}
