// Stand-in for the maker's com.ixrivia.util.Hashtable, which can't be had: a plain java.util.Hashtable.
package com.ixrivia.util;

public class Hashtable extends java.util.Hashtable {
}
