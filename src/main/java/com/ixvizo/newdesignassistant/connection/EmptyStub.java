/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixvizo.newdesignassistant.connection;

class EmptyStub {}
