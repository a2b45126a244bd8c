package com.pridelor.libbase;

/**
 * The framework's component handle, kept by the application.
 */
public class LibBaseComponent {
}
