package com.soltador.adil.enums;

/**
 * Enum that represent type of entry related to DateTime
 */
public enum DateType {
    /**
     * Declaration order fixes ordinal() and values() for these constants.
     */
    NORMAL, SUNDAY, WEEK_DAY
}
