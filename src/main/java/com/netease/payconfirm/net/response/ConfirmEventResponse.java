package com.netease.payconfirm.net.response;

public class ConfirmEventResponse {
}
