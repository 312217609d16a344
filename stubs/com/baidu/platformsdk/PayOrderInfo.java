// Stand-in for the Baidu game SDK's pay order (sign-in and billing service), see com.baidu.gamesdk.BDGameSDK.
// The stand-in's pay reads only the order serial.
package com.baidu.platformsdk;

public class PayOrderInfo {
	private String cooperatorOrderSerial;

	public String getCooperatorOrderSerial() {
		return cooperatorOrderSerial;
	}

	public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
		this.cooperatorOrderSerial = cooperatorOrderSerial;
	}

	public void setProductName(String productName) {
	}

	public void setTotalPriceCent(long totalPriceCent) {
	}

	public void setRatio(int ratio) {
	}

	public void setExtInfo(String extInfo) {
	}

	public void setCpUid(String cpUid) {
	}
}
