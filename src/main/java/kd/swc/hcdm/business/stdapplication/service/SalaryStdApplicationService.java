package kd.swc.hcdm.business.stdapplication.service;

/**
 * 薪酬标准应用服务，通过DomainFactory获取
 */
public class SalaryStdApplicationService {
}
