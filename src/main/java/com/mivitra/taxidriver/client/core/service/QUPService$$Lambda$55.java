/*
 * Response listener that wraps another listener and also carries a service, user info and a
 * settings object, and each socket response is passed, with all four captured values, to a static
 * QUPService handler.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.model.setting.RVSSetting;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;

final class QUPService$$Lambda$55 implements QUpListener {

  private final QUPService service;

  private final QUpListener listener;

  /**
   * A final reference fixed at creation, so the handler gets this same object on every response.
   */
  private final UserInfo userInfo;

  /**
   * Also fixed at creation, so every response is handled with this same settings object.
   */
  private final RVSSetting setting;

  private QUPService$$Lambda$55(
      QUPService service, QUpListener listener, UserInfo userInfo, RVSSetting setting) {
    this.service = service;
    this.listener = listener;
    this.userInfo = userInfo;
    this.setting = setting;
  }

  public static QUpListener lambdaFactory$(
      QUPService service, QUpListener listener, UserInfo userInfo, RVSSetting setting) {
    return new QUPService$$Lambda$55(service, listener, userInfo, setting);
  }

  @Override
  public void onSocketAbstractResponse(String method, AppResponse response) {
    QUPService.lambda$rxSocket$23(service, listener, userInfo, setting, method, response);
  }
}
