/*
 * Key generation strategies selectable on @RowID, with AUTO as its default.
 */
package com.minedex.mpaas.query.annotation;

public enum RowIDType {
    AUTO, AUTO_INCREMENT, SEQUENCE, UUID, SNOW
}
