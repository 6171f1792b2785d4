/*
 * Declares an empty public class with no fields or methods.
 */
package com.obtevan.maxscalla.obtevan_garcom;

public class mxChamarGarcom {
}
