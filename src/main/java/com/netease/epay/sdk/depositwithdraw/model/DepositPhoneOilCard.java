/*
 * Carries the charged amount and its arrival time as server strings.
 */
package com.netease.epay.sdk.depositwithdraw.model;

/**
 * Answer of a recharge card deposit.
 */
public class DepositPhoneOilCard {
    public String chargeAmount;
    public String chargeArrivalTime;
}
