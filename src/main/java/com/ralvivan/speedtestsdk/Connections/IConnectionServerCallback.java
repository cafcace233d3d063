package com.ralvivan.speedtestsdk.Connections;

//连接通道向上层汇报接收到的数据
public interface IConnectionServerCallback {


    //消息回调：cmd为帧中的命令字，length为帧长度，obj为完整数据帧（可能为null）
    public void onNotify(int cmd, int length, int x, Object obj);
}
