/*
 * A card-flow page exposes its AddCardConfig so the flow's shared texts and type can be read from
 * it.
 */
package com.netease.epay.sdk.tconfig;

/**
 * A page of the card flow that carries the flow's texts and type (AddCardConfig).
 */
public interface ICardConfigMade {
    AddCardConfig getConfig();
}
