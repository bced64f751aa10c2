// Stand-in for the host platform: answers the third-app registration from the settings kd.thirdapp.* (targeturl points at this machine).
package kd.bos.open.res.plugin.service.impl;

import kd.bos.open.res.model.ThirdAppApplyDto;
import kd.bos.open.res.model.ThirdAppApplyInfoDto;
import kd.bos.open.res.service.ThirdAppApplyClientService;
import kd.bos.service.authorize.model.ApiCommonResult;

public class ThirdAppApplyClientServiceImpl implements ThirdAppApplyClientService {
    @Override
    public ApiCommonResult<ThirdAppApplyDto> findThirdAppApplyInfo(ThirdAppApplyInfoDto dto) {
        String url = System.getProperty("kd.thirdapp.targeturl");
        String key = System.getProperty("kd.thirdapp.publickey");
        if (url == null || key == null) {
            return new ApiCommonResult<>("1", null);
        }
        return new ApiCommonResult<>("0", new ThirdAppApplyDto(url, key, System.getProperty("kd.thirdapp.thirdcode"),
                System.getProperty("kd.thirdapp.email"), System.getProperty("kd.thirdapp.accountid")));
    }
}
