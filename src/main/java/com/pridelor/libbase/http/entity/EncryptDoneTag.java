package com.pridelor.libbase.http.entity;

/**
 * Tags a request whose content is already encrypted.
 */
public class EncryptDoneTag {
}
