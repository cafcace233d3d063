/*
 * ONU WAN connection mapped by ORMLite to tb_wan, with its PPPoE account and static address in
 * their own tables linked as foreign fields. Each new Wan starts with empty PPPoE and NetInfo
 * objects, so those getters return null only after a setter stores null. equals and hashCode use
 * only the service, connection and VLAN settings, so a WAN read back from the device matches a
 * stored one even when its index or interface name differ. The live connection state is held in
 * memory only.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.support.newonu.dao.BaseBean;

import java.util.Objects;

/**
 * ONU WAN 连接
 */
@DatabaseTable(tableName = "tb_wan")
public class Wan extends BaseBean {

    public enum NetModel {
        DHCP, STATIC, PPPOE, BRIDGE
    }

    public enum ServiceModel {
        TR069, INTERNET, VOIP, IPTV, OTHER
    }

    public enum VlanModel {
        TAG, UNTAG, TRANSPARENT
    }

    public enum WanState {
        Connected, Connecting, DisConnected
    }

    public enum ErrorNO {
        SUCCESS, FAIL, FAIL_SERVICE_MODE_ALREADY_EXISTED
    }

    /**
     * Device-assigned index stored as text; equals ignores it.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String index;
    @DatabaseField(dataType = DataType.STRING)
    private String interfaceName;
    @DatabaseField(dataType = DataType.STRING)
    private String name;
    /**
     * ENUM_STRING stores the constant's name, so renaming a constant stops rows that are already
     * saved from reading back.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    public NetModel netModel;
    @DatabaseField(dataType = DataType.ENUM_STRING)
    public ServiceModel serviceModel;
    @DatabaseField(dataType = DataType.ENUM_STRING)
    public VlanModel vlanModel;
    /**
     * Plain int columns; 0 when never set.
     */
    @DatabaseField
    public int vlanID;
    @DatabaseField
    public int multicastVlanID;
    @DatabaseField
    public boolean bind;
    private WanState wanState;
    /**
     * Only the linked row's id is stored in tb_wan; foreignAutoRefresh makes ORMLite load the full
     * tb_pppoe row whenever a Wan is queried.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public PPPoE pppoe = new PPPoE();
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public NetInfo netInfo = new NetInfo();

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public NetModel getNetModel() {
        return netModel;
    }

    public void setNetModel(NetModel netModel) {
        this.netModel = netModel;
    }

    public ServiceModel getServiceModel() {
        return serviceModel;
    }

    public void setServiceModel(ServiceModel serviceModel) {
        this.serviceModel = serviceModel;
    }

    public VlanModel getVlanModel() {
        return vlanModel;
    }

    public void setVlanModel(VlanModel vlanModel) {
        this.vlanModel = vlanModel;
    }

    public int getVlanID() {
        return vlanID;
    }

    public void setVlanID(int vlanID) {
        this.vlanID = vlanID;
    }

    public int getMulticastVlanID() {
        return multicastVlanID;
    }

    public void setMulticastVlanID(int multicastVlanID) {
        this.multicastVlanID = multicastVlanID;
    }

    public WanState getWanState() {
        return wanState;
    }

    public void setWanState(WanState wanState) {
        this.wanState = wanState;
    }

    public PPPoE getPppoe() {
        return pppoe;
    }

    public void setPppoe(PPPoE pppoe) {
        this.pppoe = pppoe;
    }

    public NetInfo getNetInfo() {
        return netInfo;
    }

    public void setNetInfo(NetInfo netInfo) {
        this.netInfo = netInfo;
    }

    /**
     * 业务、连接方式与 VLAN 相同即为同一 WAN; 设备给的序号与接口名不参与比较
     */
    @Override
    public boolean equals(Object o) {
        // Compared fields are vlanID, multicastVlanID and the three enums. Index, interfaceName,
        // name, bind, wanState, pppoe and netInfo are ignored, so two WANs that differ only in
        // PPPoE account are equal.
        if (this == o) return true;
        // instanceof also accepts subclasses, since Wan is not final.
        if (!(o instanceof Wan)) return false;
        Wan wan = (Wan) o;
        return vlanID == wan.vlanID && multicastVlanID == wan.multicastVlanID
                && netModel == wan.netModel && serviceModel == wan.serviceModel && vlanModel == wan.vlanModel;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so Wans that are equal fall into the same
        // HashMap or HashSet bucket; change both methods together.
        return Objects.hash(netModel, serviceModel, vlanModel, vlanID, multicastVlanID);
    }

    @Override
    public String toString() {
        // Leaves out the PPPoE account, the static address, name and bind.
        return "Wan{" +
                "index='" + index + '\'' +
                ", interfaceName='" + interfaceName + '\'' +
                ", netModel=" + netModel +
                ", serviceModel=" + serviceModel +
                ", vlanModel=" + vlanModel +
                ", vlanID=" + vlanID +
                ", multicastVlanID=" + multicastVlanID +
                ", wanState=" + wanState +
                '}';
    }

    /**
     * 静态地址
     */
    @DatabaseTable(tableName = "tb_netInfo")
    public static final class NetInfo extends BaseBean {
        /**
         * Column names are fixed here, so renaming a Java field does not change the column.
         */
        @DatabaseField(columnName = "IP", dataType = DataType.STRING)
        public String ip;
        @DatabaseField(columnName = "MASK", dataType = DataType.STRING)
        public String mask;
        @DatabaseField(columnName = "GATEWAY", dataType = DataType.STRING)
        public String gateway;
        @DatabaseField(columnName = "DNS1", dataType = DataType.STRING)
        public String dns1;
        @DatabaseField(columnName = "DNS2", dataType = DataType.STRING)
        public String dns2;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getMask() {
            return mask;
        }

        public void setMask(String mask) {
            this.mask = mask;
        }

        public String getGateway() {
            return gateway;
        }

        public void setGateway(String gateway) {
            this.gateway = gateway;
        }

        public String getDns1() {
            return dns1;
        }

        public void setDns1(String dns1) {
            this.dns1 = dns1;
        }

        public String getDns2() {
            return dns2;
        }

        public void setDns2(String dns2) {
            this.dns2 = dns2;
        }
    }

    /**
     * PPPoE 账号
     */
    @DatabaseTable(tableName = "tb_pppoe")
    public static final class PPPoE extends BaseBean {
        /**
         * No columnName is given, so ORMLite uses the field name as the column; renaming user or
         * password changes the schema.
         */
        @DatabaseField(dataType = DataType.STRING)
        public String user;
        @DatabaseField(dataType = DataType.STRING)
        public String password;

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
