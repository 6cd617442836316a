/*
 * Provides static entry points for the push module, and every call forwards to the PushClient
 * singleton. That singleton is created on first use and registers the device for pushes once
 * the SDK holds a context, so it may be called before ElteNix.init. Listener and icon settings
 * are kept on it, and the Intents passed in are read for a pending push click.
 */
package com.eltenix.push;

import android.content.Intent;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.push.utils.PushPreferences;

/**
 * <P>
 * <B>RU</B>
 * <BR>Основной класс отвечающий за работу с пушами SDK eltenix
 * <BR>При помощи этого класса отслеживаются нажатия на пуши, собирается статистика по пушам 
 * <P>
 * <B>EN</B>
 * <BR>The main class responsible for working with eltenix SDK pushes
 * <BR>With the help of this class monitors clicks on push, statistics is collected on path
 * <P>
 */
public final class ElteNixPushManager {
	public static String getDeviceId() {
		// Returns the push registration token saved in preferences, not a hardware identifier;
		// SDKClient must already hold a context.
		return PushPreferences.getToken(SDKClient.getInstance().getContext());
	}
	
	/**
	 * <P>
	 * <B>RU</B>
	 * <BR>Устанавливает слушатель PushListener (эти пуши назначаются пуш-слушателям)
	 * <BR>Позволяет обрабатывать события получения пушей
	 * <P>
	 * <B>EN</B>
	 * <BR>Sets PushListener listener (these pushes are assigned to push listeners)
	 * <BR>Allows you to handle push-receiving events
	 * <P>
	 * 
	 * @param listener - PushListener
	 * 
	 * @see PushListener
	 */
    public static void setPushListener(PushListener listener) {
    	// A null listener is ignored; a non-null one immediately receives any token not yet
    	// reported and every push queued while no listener was set.
    	PushClient.getInstance().setListener(listener);
    }
    /**
	 * <P>
	 * <B>RU</B>
	 * <BR>Устанавливает кастомную иконку уведомления
	 * <P>
	 * <B>EN</B>
	 * <BR>Sets a custom notification icon
	 * <P>
	 * 
	 * @param id - icon id
	 */
    public static void setCustomSmallIcon(int id){
    	// The icon is stored on the push storage, or kept pending until that storage is loaded.
    	PushClient.getInstance().setSmallIcon(id);
    }
    /**
	 * <P>
	 * <B>RU</B>
	 * <BR>Устанавливает кастомную большую иконку уведомления
	 * <P>
	 * <B>EN</B>
	 * <BR>Sets a customized large notification icon
	 * <P>
	 * 
	 * @param id - icon id
	 */
    public static void setCustomLargeIcon(int id){
    	PushClient.getInstance().setLargeIcon(id);
    }
    /**
	 * <P>
	 * <B>RU</B>
	 * <BR>Помещает данные звонка от Intent или с самого Intent
	 * <BR>Функция постановки в очередь если считаются вызовы ранее, чем слушатели приложения
	 * <P>
	 * <B>EN</B>
	 * <BR>Places call data from Intent or from Intent
	 * <BR>Queue function if calls are made before the app's listeners
	 * <P>
	 * 
	 * @see Intent
	 * 
	 * @param intent - объект Intent, с которого будет происходить считывание информации
	 */
    public static void init(Intent intent){
    	// Behaves the same as setIntent: both hand the Intent to handleIntent, which strips the
    	// push extras and processes every stored notification.
    	PushClient.getInstance().handleIntent(intent);
    }
    /**
	 * <P>
	 * <B>RU</B>
	 * <BR>Данная функция используется для получения данных о клике по пушу.
	 * <P>
	 * <B>EN</B>
	 * <BR>This function is used to get click on push data.
	 * <P>
	 * 
	 * @see Intent
	 * 
	 * @param intent -	объект Intent, с которого будет происходить считывание информации
	 */
    public static void setIntent(Intent intent){
        // Passing an Intent that was already handled adds nothing, because its extras were removed
        // the first time; any stored notifications are still drained.
        PushClient.getInstance().handleIntent(intent);
    }
}
