/*
 * Response that extends BaseModelResponse and holds CredentialsVerificationData in its data field.
 */
package com.draronia.zipt.models.crm;

import com.draronia.zipt.extendables.BaseModelResponse;
import com.draronia.zipt.models.crm.data.CredentialsVerificationData;

public class CredentialsVerification extends BaseModelResponse {
	public CredentialsVerificationData data;
}
