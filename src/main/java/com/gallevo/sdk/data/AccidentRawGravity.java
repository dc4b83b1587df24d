package com.gallevo.sdk.data;

/**
 * A gravity reading kept around an accident; stored in its own table.
 */
public class AccidentRawGravity extends RawGravity {
}
