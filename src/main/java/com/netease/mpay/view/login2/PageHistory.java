/*
 * Keeps a stack of LoginPage values whose front is the top, plus current, the page now shown.
 * hasCurrent is true only when current was pushed onto the stack. A page set without rollback is
 * shown but never recorded.
 */
package com.netease.mpay.view.login2;

import com.netease.mpay.Logger2;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * 页面记录
 */
class PageHistory {
    private LinkedList<LoginPage> stack = new LinkedList<>();
    LoginPage current = null;
    private boolean hasCurrent = false;

    /**
     * Example: push(A,true) then push(B,true) gives [B,A]; pop returns B and makes A current.
     * Popping an empty stack logs, clears current and returns null.
     */
    LoginPage pop() {
        LoginPage result = null;
        try {
            if (hasCurrent) {
                result = stack.removeFirst();
            }
            current = stack.getFirst();
            hasCurrent = true;
        } catch (NoSuchElementException e) {
            current = null;
            hasCurrent = false;
            Logger2.logException(e);
        }

        return result;
    }

    void push(LoginPage loginPage, boolean rollback) {
        if (rollback) {
            stack.addFirst(loginPage);
        }
        current = loginPage;
        hasCurrent = rollback;
    }

    void clear() {
        stack = new LinkedList<>();
        current = null;
        hasCurrent = false;
    }

    /**
     * Root means at most one recorded page when current is on the stack, or none otherwise.
     */
    boolean isAtRoot() {
        if (hasCurrent) {
            return stack.size() <= 1;
        } else {
            return stack.size() == 0;
        }
    }
}
