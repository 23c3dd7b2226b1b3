/*
 * Parent heads a merged request, Child rides in one, None stands alone.
 */
package com.dev.downloader.constant;

/**
 * Role of an item task in a merged range request.
 */
public enum MultiRangeState {
    Parent, Child, None
}
