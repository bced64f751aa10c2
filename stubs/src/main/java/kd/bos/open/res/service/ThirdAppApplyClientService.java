// Stand-in for the host platform: the third-app registration service.
package kd.bos.open.res.service;

import kd.bos.open.res.model.ThirdAppApplyDto;
import kd.bos.open.res.model.ThirdAppApplyInfoDto;
import kd.bos.service.authorize.model.ApiCommonResult;

public interface ThirdAppApplyClientService {
    ApiCommonResult<ThirdAppApplyDto> findThirdAppApplyInfo(ThirdAppApplyInfoDto dto);
}
