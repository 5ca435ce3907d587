package com.soltador.adil.enums;

/**
 * Enum which represent Map type
 */
public enum MapEnum {
    /**
     * Declaration order fixes ordinal(); NO_MAP is last, with ordinal 3.
     */
    GOOGLE_MAP, AMAZON_MAP, OPEN_STREET_MAP, NO_MAP
}
