/*
 * Builds the order text for a mobile Alipay payment and signs text with SHA1withRSA. getOrderInfo
 * joins quoted key=value pairs in a fixed order and sets the notify address from App.API_2. sign
 * returns a one-line Base64 signature of the UTF-8 bytes, or "" when there is no key or signing
 * fails.
 */
package com.zendarix.yewuzhizhu.android.util;

import android.util.Base64;

import com.zendarix.yewuzhizhu.android.App;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单与签名
 */
public class AlipayUitl {

	/** 合作者身份ID（未配置） */
	public static final String PARTNER = "";
	/** 收款支付宝账号（未配置） */
	public static final String SELLER = "";
	/** 商户私钥，PKCS8格式（未配置，签名为空） */
	public static final String RSA_PRIVATE = "";

	/**
	 * 创建订单信息
	 *
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 金额
	 * @param orderNo 商户订单号
	 * @param type 订单类型，随通知地址交给服务器
	 */
	public static String getOrderInfo(String subject, String body, String price, String orderNo, String type) {
		// Each value is wrapped in double quotes and inserted as given; the pairs are joined with
		// "&".
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + orderNo + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// Because API_2 ends with "/", type "2" gives notify_url "<API_2>Alipay/notify?type=2".
		orderInfo += "&notify_url=" + "\"" + App.API_2 + "Alipay/notify?type=" + type + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	/**
	 * SHA1withRSA 签名，Base64 编码
	 *
	 * @return 签名；没有私钥或签名失败时为空字符串，从不为null
	 */
	public static String sign(String content, String privateKey) {
		if (privateKey == null || privateKey.equals(""))
			return "";
		try {
			// The key text is Base64-decoded and read as a PKCS8 RSA private key.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, such as a malformed key, ends in the empty return below.
			e.printStackTrace();
		}
		return "";
	}
}
