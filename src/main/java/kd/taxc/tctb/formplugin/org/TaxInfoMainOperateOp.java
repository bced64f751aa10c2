/*
 * Operation plugin for tax-information records that hooks into the submit, delete and audit
 * operations at several stages. Before the operation it widens the loaded field set. Validation
 * runs a chain of checks on submit and a quote check on delete. Inside the transaction, submit
 * updates derived fields on the entities and, at the end, starts a sync task for each China-system
 * record. After the transaction, audit saves versions and taxpayer types, and delete clears the
 * taxpayer type on the matching organization records.
 */
package kd.taxc.tctb.formplugin.org;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.tctb.TaxcMainConstant;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxationSysEnum;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.common.metadata.MetadataUtil;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.common.util.StringUtil;
import kd.taxc.taxorg.validator.QuoteOrgEntityEnum;
import kd.taxc.taxorg.validator.TaxorgQuoteValidator;
import kd.taxc.tctb.business.taxcmain.TaxInfoHomeBusiness;
import kd.taxc.tctb.business.taxcmain.TaxcMainBusiness;
import kd.taxc.tctb.business.taxmain.util.TaxVersionUtil;
import kd.taxc.tctb.business.util.TaxInfoUtil;
import kd.taxc.tctb.business.util.UpgradeUtil;
import kd.taxc.tctb.common.constant.OrgConstant;
import kd.taxc.tctb.formplugin.util.TaxPayerTypeUtil;

/**
 * <p>
 * 纳税信息 提交/操作事件
 */
public class TaxInfoMainOperateOp extends AbstractOperationServicePlugIn {
	
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The metadata helper returns a comma-separated list of field keys. Each key is added only
        // when it is not already requested, so the caller's own keys are kept without duplicates.
        String allSubFieldString = MetadataUtil.getAllSubFieldString(TaxcMainConstant.ENTITYNAME);
        if (StringUtil.isNotEmpty(allSubFieldString)){
            List<String> fieldList = Arrays.asList(allSubFieldString.split(","));
            for (String field : fieldList){
                if(!e.getFieldKeys().contains(field)){
                    e.getFieldKeys().add(field);
                }
            }
        }
        // The category entry sequence is requested in every case, even when the metadata string is
        // empty.
        e.getFieldKeys().add("categoryentryentity.seq");

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // One anonymous validator handles both operations and branches on the operate key,
        // ignoring case. Any other key passes with no checks.
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                String operateKey = this.getOperateKey();
                if ("submit".equalsIgnoreCase(operateKey)) {
                    /**
                     * 注意所有数据获取点，能批量获取的最好批量获取。不要在循环中获取
                     */
                	List<DynamicObject> objs = Stream.of(dataEntities).map(v->v.getDataEntity()).collect(Collectors.toList());
                	// Shared lookup data for all submitted entities is fetched once here. The
                	// three uniqueness checks below read this map instead of querying once per
                	// row.
                	Map<String,Object> cacheData = TaxInfoUtil.batchFetchValidateData(objs);
                    // The checks form a chain: each one runs only when every earlier check found
                    // nothing, so an entity gets at most one message. A duplicate tax organization
                    // gives an ordinary error, while every later failure is added as a fatal
                    // error.
                    for (ExtendedDataEntity extendedDataEntity : dataEntities) {
                        //判断税务组织+组织名称+国家组合是否重复
                        Optional<String> result = TaxInfoUtil.checkTaxOrgVolid(extendedDataEntity.getDataEntity());
                        if (result.isPresent()) {
                            this.addErrorMessage(extendedDataEntity, result.get());
                        } 
                        else {
                        	//增值税发票开具必填，校验严重错误
                            Optional<String> validateFinancetaxperiodResult = TaxInfoUtil.validateFinancetaxperiodMustInput(extendedDataEntity.getDataEntity());
                            if (validateFinancetaxperiodResult.isPresent()) {
                                this.addFatalErrorMessage(extendedDataEntity, validateFinancetaxperiodResult.get());
                            }
                            else {
                            	//增值税属企业生效注册地址不能为空且为详细地址,否则注册地址国家为中国不能提交生效
                                Optional<String> validateResult = TaxInfoUtil.validateRegisterAdressForzzs(extendedDataEntity.getDataEntity());
                                if (validateResult.isPresent()) {
                                    this.addFatalErrorMessage(extendedDataEntity, validateResult.get());
                                }
                                else {
                                	//同一行政区域已设置主管税务所
                                    Optional<String> validateRegisterPlaceUniqueResult = TaxInfoUtil.validateRegisterPlaceUnique(extendedDataEntity.getDataEntity(), cacheData);
                                    if (validateRegisterPlaceUniqueResult.isPresent()) {
                                        this.addFatalErrorMessage(extendedDataEntity, validateRegisterPlaceUniqueResult.get());
                                    }
                                    else {
                                    	//同一征管范围已存在已生效数据
                                        Optional<String> validateTaxJurisdictionUniqueResult = TaxInfoUtil.validateTaxJurisdictionUnique(extendedDataEntity.getDataEntity(), cacheData);
                                        if (validateTaxJurisdictionUniqueResult.isPresent()) {
                                            this.addFatalErrorMessage(extendedDataEntity, validateTaxJurisdictionUniqueResult.get());
                                        }
                                        else {
                                        	//中国在注册地址下已存在已生效数据
                                            Optional<String> validateRegisterAddressCountryResult = TaxInfoUtil.validateRegisterAddressCountry(extendedDataEntity.getDataEntity(), cacheData);
                                            if (validateRegisterAddressCountryResult.isPresent()) {
                                                this.addFatalErrorMessage(extendedDataEntity, validateRegisterAddressCountryResult.get());
                                            }
                                            else {
                                            	//当注册地址国家为中国，登记币种必填
                                                Optional<String> validateRegisteredCurrencyMustInputResult = TaxInfoUtil.validateRegisteredCurrencyMustInput(extendedDataEntity.getDataEntity());
                                                if (validateRegisteredCurrencyMustInputResult.isPresent()) {
                                                    this.addFatalErrorMessage(extendedDataEntity, validateRegisteredCurrencyMustInputResult.get());
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                } else if ("delete".equalsIgnoreCase(operateKey)) {
                	// On delete, only records under the mainland China taxation system are
                	// checked. Any such record whose organization is still referenced elsewhere
                	// gets an error with the message from the returned enum.
                	DynamicObject mainInfo = null;
                    for (ExtendedDataEntity extendedDataEntity : dataEntities) {
                        
                        mainInfo = extendedDataEntity.getDataEntity();
                        // 中华人民共和国税制才过滤
                        if(mainInfo != null && mainInfo.getLong("taxationsys.id") == TaxationSysEnum.CHAIN_MAINLAND.getId()) {
                            // The quote check is called once per entity with a one-element list,
                            // not once for the whole batch.
                            List<Long> orgIds = Collections.singletonList(mainInfo.getLong("orgid.id"));
                            QuoteOrgEntityEnum quoteOrgEntityEnum = TaxorgQuoteValidator.validatorTaxOrgQuote(orgIds);
                            if (null != quoteOrgEntityEnum) {
                                this.addErrorMessage(extendedDataEntity, quoteOrgEntityEnum.getMessage());
                            }
                        }
                        
                        
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // The key is matched with case here, unlike the validator above, which ignores case.
        String operationKey = e.getOperationKey();
        if ("submit".equals(operationKey)) {
            DynamicObject[] objects = e.getDataEntities();
            // Both helpers receive the whole array and update fields on the submitted entities at
            // the start of the transaction.
            TaxInfoUtil.updateTaxMainTaxOrgEntryFields(objects);
            TaxInfoUtil.updateResidenttypeFields(objects);
        }
        
    }
    
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
    	String operationKey = e.getOperationKey();
        if ("submit".equals(operationKey)) {
        	List<Object> orgIds = new ArrayList<>();
        	DynamicObject[] dataEntities = e.getDataEntities();
        	// The first entity is probed for its category entries, and that one result decides the
        	// path for every entity. An exception, including one from an empty array, sets the
        	// flag.
        	boolean categoriesNotLoaded = false;
			try {
				dataEntities[0].getDynamicObjectCollection("categoryentryentity");
			}catch (Exception ex){
				categoriesNotLoaded = true;
			}
			// These ids drive the per-record reload in the fallback branch below.
			List<Long> pkids = Arrays.stream(dataEntities).map(item -> item.getLong("id")).collect(Collectors.toList());
			DynamicObject[] objects = BusinessDataServiceHelper.load("tctb_tax_main",
					"id,orgid,categoryentryentity,taxationsys", new QFilter[]{new QFilter("id", "in", pkids)});
	        if(EmptyCheckUtils.isNotEmpty(objects)){
	        	Arrays.stream(objects).forEach(o -> orgIds.add(o.get("orgid.id")));
	        }else{
	        	Arrays.stream(dataEntities).forEach(o -> orgIds.add(o.get("orgid.id")));
	        }

			// When the entries are readable, the in-memory entities are used directly and no extra
			// query is made.
			if(!categoriesNotLoaded){
				// Each submitted entity of the China taxation system gets its own sync task.
				for (DynamicObject dataEntity : dataEntities) {
					if(OrgConstant.TAX_CHINA == dataEntity.getLong("taxationsys.id")){
						DynamicObjectCollection categories = dataEntity.getDynamicObjectCollection("categoryentryentity");
						UpgradeUtil.executeInitSyncTask(categories);
					}
				}
			}else {
				// Fallback path: each record is reloaded by id, one query per record, and both the
				// taxation system and the category entries are read from the reloaded copy.
				for (Long pkid : pkids) {
					DynamicObject object = BusinessDataServiceHelper.loadSingle(pkid, "tctb_tax_main");
					if (OrgConstant.TAX_CHINA == object.getLong("taxationsys.id")) {
						DynamicObjectCollection categories = object.getDynamicObjectCollection("categoryentryentity");
						UpgradeUtil.executeInitSyncTask(categories);
					}
				}
			}
        }
    }
    /**
     * 审核后保存中国税制的历史版本并处理纳税人类型，删除后清除对应组织的纳税人类型
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        String operationKey = e.getOperationKey();
        if ("audit".equalsIgnoreCase(operationKey)) {
            DynamicObject[] dataEntities = e.getDataEntities();

            // Records are reread by id so that the versioning below works on stored data rather
            // than the operation's entities.
            List<Long> ids = Arrays.stream(dataEntities).map(v -> v.getLong("id")).collect(Collectors.toList());
            DynamicObject[] taxMains = TaxcMainBusiness.getTaxMainInfoByIds(ids);

            // 只取中国税制的生效数据，做保存历史版本的处理
            List<DynamicObject> chinaTaxMains =
                Arrays.stream(taxMains).filter(main -> main.getLong("taxationsys.id") == OrgConstant.TAX_CHINA)
                    .collect(Collectors.toList());
            // The returned map, keyed by a Long, is handed directly to the taxpayer-type update.
            // It must therefore be computed first.
            Map<Long, String> effectiveDateMap = TaxVersionUtil.saveTaxLastVersion(chinaTaxMains);
            // 处理纳税人类型
            TaxPayerTypeUtil.uodateNsrType(chinaTaxMains, effectiveDateMap);
            // 执行审核任务
            TaxInfoHomeBusiness.doAuditJob(ids);
        }else if ("delete".equalsIgnoreCase(operationKey)) {
            //删除对应组织的税务信息字段
            DynamicObject[] dataEntities = e.getDataEntities();
            for (DynamicObject dataEntity : dataEntities) {
                long orgid = dataEntity.getLong("orgid.id");
                long taxAtionId = dataEntity.getLong("taxationsys.id");
                List<Long> orgIds = Collections.singletonList(orgid);
                // The tax-organization records for this one organization and taxation system are
                // looked up once per deleted entity. A null or failed result leaves them
                // unchanged.
                TaxResult<List<DynamicObject>> result = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIdsAndTaxationsysId(orgIds, taxAtionId, true);
                if(result != null && result.isSuccess()){
                    List<DynamicObject> basorgs = result.getData();
                    for(DynamicObject dyo : basorgs){
                        // For China-system records only, the header taxpayer detail is also
                        // cleared.
                        if(taxAtionId == OrgConstant.TAX_CHINA){
                            //中国税制下权传税额的纳税人类型为必输项， 这里删除后把基础组织的纳税人类型清除
                            dyo.set("taxpayerdetail", "");
                        }
                        // For any taxation system, only the entry rows whose own taxation system
                        // equals the deleted record's system are cleared. Rows for other systems
                        // keep their value.
                        DynamicObjectCollection entryentity = dyo.getDynamicObjectCollection("entryentity");
                        entryentity.forEach((entry) -> {
                            if (taxAtionId == entry.getLong("entry_taxationsys.id")){
                                //清除对应税制分录的纳税人类型
                                entry.set("entry_taxpayerdetail", "");
                            }
                        } );
                    }
                    // All modified organization records for this entity are written back in one
                    // update call.
                    SaveServiceHelper.update(basorgs.toArray(new DynamicObject[basorgs.size()]));
                }

            }
        }
    }
}
