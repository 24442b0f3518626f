package com.telsarix.v3mobileplus.interfaces;

/**
 * Local Call-Back에 대한 구현 클래스 입니다.
 * Remote Service로부터 받은 상태에 따라 After-Action을 제어합니다.
 */
class ClientCallBack extends RemoteCallBackStub {
    /**
     * Lets a status report from the service release this client's binding.
     */
    final V3MobileClient client;

    ClientCallBack(V3MobileClient client) {
        this.client = client;
    }

    @Override
    public void onStatus(int checkStatus) {
        // 초기 상태가 아닐 때 상태 2를 받으면 연결을 해제합니다.
        if (client.state != 1 && checkStatus == 2) {
            client.unbindAppService();
        }
    }
}
