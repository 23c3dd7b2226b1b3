/*
 * Implemented by both open activities; getPaySequence returns null until the sequence fragment
 * reports its initial order.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;

import java.util.List;

/**
 * A host screen that keeps the pay-method order the user chose.
 */
public interface IPaySequenceListener {
    List<DefaultPaySequence> getPaySequence();

    void showPaySequence(List<DefaultPaySequence> paySequence);
}
