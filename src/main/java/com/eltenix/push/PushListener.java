package com.eltenix.push;

import android.support.annotation.Nullable;

import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.notification.ActionButton;

import java.util.Map;

/**
 * <P>
 * <B>RU</B>
 * <BR>Интерфейс, который нужно реализовать в случае получения пуша<BR>
 * <P>
 * <B>EN</B>
 * <BR>The interface that needs to be implemented if a push is received<BR>
 * <P>
 */
public interface PushListener {
	/**
	 * <P>
	 * <B>RU</B>
	 * <BR>Данный метод появится в случае успешной регистрации для получения пушей<BR>
	 * <P>
	 * <B>EN</B>
	 * <BR>This method will appear if you successfully register for receiving pushes<BR>
	 * <P>
	 * 
	 * @param registrationToken - token регистрации<BR>
	 */
	void onRegisteredForPushNotifications(String registrationToken);
	
	/**
	 * <P>
	 * <B>RU</B>
	 * <BR>Данный метод появится в случае неудачной регистрации для получения обр. в SDK<BR>
	 * <P>
	 * <B>EN</B>
	 * <BR>This method will appear if registration has failed for receiving in SDK<BR>
	 * <P>
	 * 
	 * @param error - a description of the error, getting the request<BR>
	 */
	void onFailedToRegisteredForPushNotifications(String error);
	
	/**
	 * <P>
	 * <B>RU</B>
	 * <BR>Данный метод появится в случае успешной регистрации и попадании в push<BR>
	 * <P>
	 * <B>EN</B>
	 * <BR>This method will appear if you successfully register and visit the push<BR>
	 * <P>
	 * 
	 * @param pushMessage - объект PushMessage с данными пуша<BR>
	 */
	void onPushNotificationOpened(PushMessage pushMessage, @Nullable ActionButton actionButton);
	
	/**
	 * <P>
	 * <B>RU</B>
	 * <BR>Данный метод появится в случае успешной регистрации<BR>
	 * <P>
	 * <B>EN</B>
	 * <BR>This method will appear if you register successfully<BR>
	 * <P>
	 * 
	 * @param data - customData данные пуша<BR>
	 */
	void onPushNotificationsReceived(Map<String, String> data);
}
