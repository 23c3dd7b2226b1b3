/*
 * Models one row of the signing channel list as either an already-signed item or a signing method
 * not yet signed. The base constructor stores the id, name, description and the signed flag, and
 * each subclass gives its own answers to the icon, label, description and type queries that the
 * list renderer and settings popup read. The icon query does not return the stored id: it maps
 * that id or the method type to a drawable resource through SignMethodsResp lookups.
 */
package com.netease.mpay.view.sign;

import com.netease.mpay.server.response.SignMethodsResp;

abstract class SignChannel {
    /**
     * Click target id: the signed item's id, or the method code for a method row; the page passes
     * it to its callbacks.
     */
    int methodId;
    /**
     * Set true only by SignedChannel; the page uses it for the signing label, for choosing the
     * settings popup on click and for the count in hasMultipleSigned.
     */
    boolean signed;
    String name;
    /**
     * Holds the icon URL (the item value or the method payUrl) that the renderer passes to
     * loadChannelIcon, not the text shown under the title.
     */
    String description;

    SignChannel(boolean signed, int id, String name, String desc) {
        this.methodId = id;
        this.signed = signed;
        this.name = name;
        this.description = desc;
    }

    abstract int getMethodId();

    abstract boolean isSigned();

    abstract boolean isSignable();

    abstract String getDescription();

    abstract int getSignType();

    static class SignedChannel extends SignChannel {
        boolean signable;

        SignedChannel(int id, String name, String desc, boolean signable) {
            super(true, id, name, desc);
            this.signable = signable;
        }

        @Override
        int getMethodId() {
            // A signed row's default icon comes from its item id through getIconRes, while method
            // rows use getFallbackIconRes on their type.
            return SignMethodsResp.SignMethod.getIconRes(methodId);
        }

        @Override
        boolean isSigned() {
            return false;
        }

        @Override
        public boolean isSignable() {
            return signable;
        }

        @Override
        String getDescription() {
            return null;
        }

        @Override
        int getSignType() {
            return -1;
        }
    }

    /**
     * A signing method not yet signed. Clicking it hands its method code to onSelectChannel.
     */
    static class SignMethodChannel extends SignChannel {
        int methodType;
        String hint;
        boolean signedFlag;

        SignMethodChannel(int id, int type, String name, String desc, String hint, boolean signed) {
            super(false, id, name, desc);
            this.methodType = type;
            this.hint = hint;
            this.signedFlag = signed;
        }

        @Override
        int getMethodId() {
            return SignMethodsResp.SignMethod.getFallbackIconRes(methodType);
        }

        @Override
        public boolean isSigned() {
            return signedFlag;
        }

        @Override
        boolean isSignable() {
            return false;
        }

        @Override
        public String getDescription() {
            return hint;
        }

        @Override
        public int getSignType() {
            return methodType;
        }
    }
}
