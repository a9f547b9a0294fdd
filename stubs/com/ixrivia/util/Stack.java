// Stand-in for the maker's com.ixrivia.util.Stack, which can't be had: a plain java.util.Stack.
package com.ixrivia.util;

public class Stack extends java.util.Stack {
}
