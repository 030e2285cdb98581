/*
 * Checks whether the people behind given adjustment files have any certificate records. It loads
 * the files, collects their person ids, queries hrpi_percre for those persons, and reports each
 * file whose person has none.
 */
package kd.swc.hcdm.business.salaryadjfile;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪档案的证件校验
 */
public class AdjFileCertCommonHelper {

    private AdjFileCertCommonHelper() {
    }

    /**
     * 校验档案人员是否存在证件信息
     *
     * @param fileBoids 档案boid
     * @return 档案boid -> 错误信息，全部通过时为空
     */
    public static Map<Long, String> verifyExistFileWithMsgMap(List<Long> fileBoids) {
        Map<Long, String> msgMap = new HashMap<>(16);
        DynamicObject[] files = new SWCDataServiceHelper("hcdm_adjfileinfo").query("id,number,person",
            new QFilter[] {new QFilter("id", "in", fileBoids)});
        // A set, so several files sharing one person ask for that person only once.
        Set<Long> personIds = Arrays.stream(files).map(file -> file.getLong("person.id")).collect(Collectors.toSet());
        // Only whether a person has at least one certificate matters, so certificate rows are
        // reduced to a set of person ids.
        Set<Long> certPersonIds = Arrays.stream(new SWCDataServiceHelper("hrpi_percre").query("id,person",
            new QFilter[] {new QFilter("person", "in", personIds)})).map(cert -> cert.getLong("person.id"))
            .collect(Collectors.toSet());
        String noCertMsg = ResManager.loadKDString("档案编号{0}的人员没有证件信息，请先维护证件信息。",
            "AdjFileCertCommonHelper_0", "swc-hcdm-business");
        for (DynamicObject file : files) {
            // Example: files A and B for persons 1 and 2, where only person 1 has a certificate,
            // give one entry, B's id mapped to a message with B's number. Ids that match no file
            // produce no entry.
            if (!certPersonIds.contains(file.getLong("person.id"))) {
                msgMap.put(file.getLong("id"), MessageFormat.format(noCertMsg, file.getString("number")));
            }
        }
        return msgMap;
    }
}
