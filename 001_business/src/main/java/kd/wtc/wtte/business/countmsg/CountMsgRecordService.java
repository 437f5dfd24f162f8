/*
 * Fetches the push-message records of entity wtte_countmsgrecord for one attendance person whose
 * assigndate lies between startDate and endDate, both ends included. Only id and assigndate are
 * loaded, and the records come back as a list in ascending assigndate order.
 */
package kd.wtc.wtte.business.countmsg;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 考勤次数消息推送记录服务类
 */
public class CountMsgRecordService {

	public static List<DynamicObject> queryCountMsgRecordId(long attPersonId, Date startDate, Date endDate) {

		HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_countmsgrecord");
		// 考勤人员id
		QFilter idQFilter = new QFilter("attperson","=", attPersonId);
		// 分配日期起始日期
		QFilter minDateQFilter = new QFilter("assigndate",">=",startDate);
		// 分配日期结束日期
		QFilter maxDateQFilter = new QFilter("assigndate","<=",endDate);

		DynamicObject[] messageDys =  helper.query("id,assigndate",
				new QFilter[]{idQFilter,minDateQFilter, maxDateQFilter});

		// The records are sorted in memory, so the result comes back earliest date first.
		return Arrays.stream(messageDys).sorted((dy1,dy2)->{
			// 分配日期
			Date date1 = dy1.getDate("assigndate");
			Date date2 = dy2.getDate("assigndate");

			// Every matched record needs an assigndate, because compareTo on a null date1 throws
			// NullPointerException.
			return date1.compareTo(date2);
		}).collect(Collectors.toList());
	}

}
