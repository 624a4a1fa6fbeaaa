/*
 * Maps an IdCard2 field by field into a UserInfoDto; every field is copied as text except gender,
 * which becomes an Integer.
 */
package com.brivavia.idshield.sdk.util;

import com.brivavia.idshield.sdk.auth.dto.IdCard2;
import com.brivavia.idshield.sdk.auth.dto.UserInfoDto;

/** Copies an ID card into the user-info record insertUserIDInfos sends. */
public class CardInfoMapper {
    public static UserInfoDto toUserInfoDto(IdCard2 card) {
        UserInfoDto dto = new UserInfoDto();
        dto.setCustname(card.getCustName());
        dto.setCustcertno(card.getCustCertNo());
        // An absent or empty gender maps to null. Otherwise it must be an integer in text, so "1"
        // becomes 1, and anything else throws NumberFormatException to the caller.
        dto.setGender(card.getGender() == null || card.getGender().isEmpty() ? null : Integer.valueOf(card.getGender()));
        dto.setNation(card.getNation());
        dto.setBirthday(card.getBirthday());
        dto.setAddress(card.getAddress());
        dto.setIssuingauthority(card.getIssuingAuthority());
        dto.setCertvaliddate(card.getCertValiddate());
        dto.setCertexpdate(card.getCertExpdate());
        return dto;
    }
}
