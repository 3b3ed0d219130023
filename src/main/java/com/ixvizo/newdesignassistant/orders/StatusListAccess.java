/*
 * Declares a package-private class with no fields or methods.
 */
package com.ixvizo.newdesignassistant.orders;

class StatusListAccess {
}
