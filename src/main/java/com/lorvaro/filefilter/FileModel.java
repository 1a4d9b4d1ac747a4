package com.lorvaro.filefilter;

/**
 * Marker interface with no members; it requires nothing of implementers.
 */
public interface FileModel {
}
