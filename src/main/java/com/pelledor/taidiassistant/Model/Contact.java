/*
 * Collects one contact's id and name, several phone numbers, emails, addresses and websites, and
 * an optional company and job. Callers build the contact with the constructor, fill the lists
 * through the add methods, and then serialize it with toJsonObject or toString. The lists start
 * empty and only grow, and each number is stored together with its type label.
 */
package com.pelledor.taidiassistant.Model;

import com.pelledor.taidiassistant.Util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人
 */
public class Contact {
    private int id;
    private String name;
    /**
     * Kept in insertion order. Duplicates are allowed here, but toJsonObject collapses numbers
     * that are repeated.
     */
    private List<PhoneNumber> numbers;
    private List<String> emails;
    private List<String> addresses;
    private List<String> websites;
    private String company;
    private String job;

    public Contact(int id, String name) {
        this.id = id;
        this.name = name;
        numbers = new ArrayList<>();
        emails = new ArrayList<>();
        addresses = new ArrayList<>();
        websites = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void addAddress(String address) {
        addresses.add(address);
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void addWebsite(String website) {
        websites.add(website);
    }

    public void addNumber(String type, String number) {
        numbers.add(new PhoneNumber(type, number));
    }

    public void addEmail(String email) {
        emails.add(email);
    }

    /**
     * 把Contact对象转换成JsonObject对象
     * @return 如果转换失败，返回null
     */
    public JSONObject toJsonObject() {
        JSONObject _jsonObject = new JSONObject();
        try {
            // "numbers" becomes an object keyed by the number text with the type as the value. For
            // example, adding ("home","123") and then ("work","123") leaves only {"123":"work"}.
            // Each double-brace block is an anonymous subclass whose initializer fills the
            // collection. A JSONException thrown inside it reaches the catch below.
            _jsonObject.put("contact_id", id).put("name", name).put("numbers", new JSONObject() {{
                for (PhoneNumber _number : numbers) {
                    put(_number.number, _number.type);
                }
            }}).put("emails", new JSONArray() {{
                for (String _email : emails) {
                    put(_email);
                }
            }}).put("addresses", new JSONArray() {{
                for (String _address : addresses) {
                    put(_address);
                }
            }}).put("websites", new JSONArray() {{
                for (String _website : websites) {
                    put(_website);
                }
            }}).put("company", company).put("job", job);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("JsonObject construction failed");
            _jsonObject = null;
        }
        return _jsonObject;
    }

    @Override
    public String toString() {
        StringBuilder _builder = new StringBuilder();
        _builder.append("id=").append(id).append("   ");
        _builder.append("name=").append(name).append("   ");
        _builder.append("numbers=");
        for (PhoneNumber _number : numbers) {
            _builder.append(_number.type).append("@").append(_number.number).append("；");
        }
        _builder.append("   ");
        _builder.append("emails=");
        for (String _email : emails) {
            _builder.append(_email).append("；");
        }
        _builder.append("   ");
        _builder.append("addresses=");
        for (String _address : addresses) {
            _builder.append(_address).append("；");
        }
        _builder.append("   ");
        _builder.append("websites=");
        for (String _website : websites) {
            _builder.append(_website).append("；");
        }
        _builder.append("   ");
        _builder.append("company=").append(company).append("   ");
        _builder.append("job=").append(job).append("   ");
        return _builder.toString();
    }

    /**
     * Mutable pair with public fields that holds a type label and the number text. Contact reads
     * the fields directly.
     */
    public static class PhoneNumber {
        public String type;
        public String number;

        public PhoneNumber(String type, String number) {
            this.type = type;
            this.number = number;
        }
    }
}
