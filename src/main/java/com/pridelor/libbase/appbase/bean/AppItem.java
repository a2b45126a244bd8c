package com.pridelor.libbase.appbase.bean;

/**
 * An entry of the application's item list.
 */
public class AppItem {
}
