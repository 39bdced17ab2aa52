package com.ixmedor.condoprosupervisao.Escaninho.Helper;

public class SplitHelper {

    public static String SplitIp(String ip){
        String ipFinal = "";
        String[] splits = ip.split("\\.");
        ipFinal = splits[3].toString();

        return ipFinal;
    }
}
