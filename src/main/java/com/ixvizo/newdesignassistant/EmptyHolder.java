/*
 * Has no fields or methods, so its instances carry no state.
 */
package com.ixvizo.newdesignassistant;

class EmptyHolder {
}
