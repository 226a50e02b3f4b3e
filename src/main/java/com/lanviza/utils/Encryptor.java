package com.lanviza.utils;

/**
 * Encrypts what a session sends: log messages and screenshots.
 */
public interface Encryptor {

	byte[] encrypt(byte[] data) throws Exception;
}
