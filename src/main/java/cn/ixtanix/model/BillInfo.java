package cn.ixtanix.model;

/**
 * 发票信息
 */
public class BillInfo {
}
