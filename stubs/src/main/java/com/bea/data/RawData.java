/*
 * Stand-in for WebLogic Integration's com.bea.data.RawData, the untyped data that a business
 * process takes and returns. Only the members that the project calls.
 */
package com.bea.data;

public interface RawData {

    String stringValue();

    final class Factory {
        public static RawData newInstance(String value) {
            return () -> value;
        }
    }
}
