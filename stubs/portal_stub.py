#!/usr/bin/env python3
"""STAND-IN for the practice's portal API server, which this project does not have.

A small working replacement for the endpoints that data/network/ItrApi.kt calls, under /api/,
JSON in and out as the app's DTO adapters write and read it (requests PascalCase, answers
camelCase; notification keys Id, Title, ... and isRead). State lives in memory, seeded from
seed.json. Staff-side steps (asking a clarification, CA sign-off, filing) come only from the seed.
Online payment is a billing stand-in: create-order makes an order, verify always answers unpaid.

    python3 stubs/portal_stub.py --port 8080 [--seed stubs/seed.json]
"""
import argparse
import json
import os
import re
import secrets
import threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

COOKIE = "ITRSession"
CATEGORIES = {"salary": "salary", "property": "property", "business": "business",
              "capitalgain": "capGain", "other": "other", "exempted": "exempted"}
PENDING_FROM = {"DataEntry": "Customer", "AwaitingEmployeeReview": "Employee",
                "ClarificationFromCustomer": "Customer", "AwaitingCASignoff": "CA",
                "AwaitingCustomerSignoff": "Customer", "AwaitingPayment": "Customer",
                "ReadyToFile": "CA", "Filed": None}
PROFILE_KEYS = ["fullName", "aadhaarNumber", "dateOfBirth", "gender", "mobile", "alternateMobile",
                "residentialAddress", "city", "state", "pinCode", "residentialStatus", "itrFormType",
                "bankName", "accountNumber", "ifscCode", "accountType", "itPortalUserId",
                "itPortalPassword", "itPortalOtpMobile", "eFilingPin"]
PAN = re.compile(r"^[A-Z]{5}[0-9]{4}[A-Z]$")


def now():
    return datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


def camel(key):
    return key[:1].lower() + key[1:]


class Api(Exception):
    """An error answer: HTTP status and message."""
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


class Portal:
    def __init__(self, seed):
        self.lock = threading.Lock()
        self.practice_state = seed["practiceState"]
        self.payment_config = seed["paymentConfig"]
        self.customers = {c["id"]: c for c in seed["customers"]}
        self.sessions = {}
        self.orders = 0
        for c in self.customers.values():
            c.setdefault("notifications", [])
            c.setdefault("invoice", None)
            income = c.setdefault("income", {})
            for name in CATEGORIES.values():
                income.setdefault(name, [])
            c.setdefault("deductions", {})
            c.setdefault("taxPaid", {})
        self.next_id = 1 + max([0] + [e["id"] for c in self.customers.values()
                                      for rows in c["income"].values() for e in rows]
                               + [n["Id"] for c in self.customers.values() for n in c["notifications"]])

    def new_id(self):
        self.next_id += 1
        return self.next_id - 1

    def find(self, identifier):
        ident = identifier.strip()
        for c in self.customers.values():
            if c["email"].lower() == ident.lower() or c["pan"] == ident.upper():
                return c
        return None

    # -- auth ---------------------------------------------------------------------------------

    def login(self, body):
        c = self.find(str(body.get("Email", "")))
        if c is None or c["password"] != body.get("Password"):
            return 200, {"success": False, "message": "Invalid email/PAN or password."}, None
        if c.get("mustChangePassword"):
            return 200, {"success": True, "role": "Customer", "mustChangePassword": True, "userId": c["id"],
                         "message": "Please set a new password before you continue."}, None
        token = secrets.token_hex(16)
        self.sessions[token] = c["id"]
        cookie = f"{COOKIE}={token}; Path=/; HttpOnly"
        if body.get("RememberMe", True):
            cookie += "; Max-Age=2592000"
        return 200, {"success": True, "role": "Customer", "redirectUrl": "/Customer/Dashboard"}, cookie

    def register(self, body):
        name, email = str(body.get("FullName", "")).strip(), str(body.get("Email", "")).strip()
        pan, mobile, password = str(body.get("Pan", "")).upper(), str(body.get("Mobile", "")), str(body.get("Password", ""))
        problem = (not name and "Full name is required.") or \
            (not re.match(r"^[^@\s]+@[^@\s]+\.[^@\s]+$", email) and "Enter a valid email address.") or \
            (not PAN.match(pan) and "PAN must be 5 letters, 4 digits and 1 letter.") or \
            (not re.match(r"^[0-9]{10}$", mobile) and "Mobile must be 10 digits.") or \
            (len(password) < 6 and "Password must be at least 6 characters.") or \
            (self.find(email) is not None and "An account with this email already exists.") or \
            (self.find(pan) is not None and "An account with this PAN already exists.")
        if problem:
            return {"success": False, "message": problem}
        cid = self.new_id()
        self.customers[cid] = {
            "id": cid, "email": email, "pan": pan, "password": password, "mustChangePassword": False,
            "profile": {"fullName": name, "mobile": mobile}, "assessmentYear": "2025-26",
            "filing": {"workflowStage": "DataEntry", "filingStatus": "Not filed", "submissionStatus": "Draft",
                       "actionRequired": False, "pendingActionFrom": "Customer", "workflowStageUpdatedAt": now()},
            "income": {n: [] for n in CATEGORIES.values()}, "deductions": {}, "taxPaid": {},
            "invoice": None, "notifications": []}
        return {"success": True, "message": "Registration successful. You can sign in now."}

    def change_password(self, body):
        c = self.customers.get(body.get("UserId"))
        if c is None or c["password"] != body.get("CurrentPassword"):
            return {"success": False, "message": "Current password is incorrect."}
        new = str(body.get("NewPassword", ""))
        if len(new) < 8:
            return {"success": False, "message": "New password must be at least 8 characters."}
        c["password"], c["mustChangePassword"] = new, False
        return {"success": True, "message": "Password updated. Sign in with your new password."}

    # -- customer -----------------------------------------------------------------------------

    def profile(self, c):
        f = c["filing"]
        return dict({k: None for k in PROFILE_KEYS}, **c["profile"], id=c["id"], pan=c["pan"], email=c["email"],
                    assessmentYear=c["assessmentYear"], filingStatus=f.get("filingStatus"),
                    submissionStatus=f.get("submissionStatus"), submittedAt=f.get("submittedAt"))

    def update_profile(self, c, body):
        update = {camel(k): v for k, v in body.items() if camel(k) in PROFILE_KEYS}
        if not str(update.get("fullName") or "").strip():
            return {"success": False, "message": "Full name is required."}
        if update.get("mobile") and not re.match(r"^[0-9]{10}$", update["mobile"]):
            return {"success": False, "message": "Mobile must be 10 digits."}
        c["profile"].update(update)
        return {"success": True, "message": "Profile updated."}

    def income(self, c):
        return dict(c["income"], deductions=c["deductions"], taxPaid=c["taxPaid"], employeeData=None)

    def save_entry(self, c, kind, body):
        rows = c["income"][self.category(kind)]
        fields = {camel(k): v for k, v in body.items() if k != "Id"}
        if body.get("Id") is not None:
            entry = self.entry(rows, body["Id"])
            entry.clear()
            entry.update(fields, id=int(body["Id"]))
            return {"success": True, "id": entry["id"], "message": "Entry updated."}
        entry = dict(fields, id=self.new_id())
        rows.append(entry)
        return {"success": True, "id": entry["id"], "message": "Entry added."}

    def delete_entry(self, c, kind, entry_id):
        rows = c["income"][self.category(kind)]
        rows.remove(self.entry(rows, entry_id))
        return {"success": True, "message": "Entry removed."}

    @staticmethod
    def category(kind):
        if kind not in CATEGORIES:
            raise Api(404, f"Unknown income type '{kind}'.")
        return CATEGORIES[kind]

    @staticmethod
    def entry(rows, entry_id):
        for e in rows:
            if e["id"] == int(float(entry_id)):
                return e
        raise Api(404, "Entry not found.")

    def move(self, c, stage):
        f = c["filing"]
        f["workflowStage"], f["workflowStageUpdatedAt"] = stage, now()
        f["pendingActionFrom"] = PENDING_FROM[stage]

    def require(self, c, *stages):
        if c["filing"]["workflowStage"] not in stages:
            raise Api(400, f"Not possible while the return is at stage {c['filing']['workflowStage']}.")

    def submit(self, c, body):
        if body.get("DeclarationAccepted") is not True:
            raise Api(400, "Please accept the declaration.")
        self.require(c, "DataEntry", "ClarificationFromCustomer")
        f = c["filing"]
        f.setdefault("submittedAt", None)
        f["submittedAt"] = f["submittedAt"] or now()
        f["submissionStatus"] = "Submitted"
        self.move(c, "AwaitingEmployeeReview")
        return {"success": True, "message": "Submitted for review."}

    def respond(self, c, body):
        self.require(c, "ClarificationFromCustomer")
        note = str(body.get("Note", "")).strip()
        if not note:
            raise Api(400, "Please write a note.")
        f = c["filing"]
        f["clarificationNote"], f["actionRequired"], f["actionMessage"] = note, False, None
        self.move(c, "AwaitingEmployeeReview")
        return {"success": True, "message": "Your response has been sent."}

    def approve(self, c, body):
        self.require(c, "AwaitingCustomerSignoff")
        self.move(c, "AwaitingPayment" if self.invoice(c).get("balancePending", 0) > 0 else "ReadyToFile")
        return {"success": True, "message": "Approved. Your CA will file the return."}

    def invoice(self, c):
        inv = c["invoice"]
        if inv is None:
            return {"hasInvoice": False, "workflowStage": c["filing"]["workflowStage"]}
        state = c["profile"].get("state")
        inter = bool(state) and state.lower() != self.practice_state.lower()
        basic, rate = float(inv["basicValue"]), float(inv.get("gstRate", 18))
        igst = round(basic * rate / 100, 2) if inter else 0.0
        half = 0.0 if inter else round(basic * rate / 200, 2)
        bill = round(basic + igst + 2 * half, 2)
        received = float(inv.get("amountReceived", 0))
        return {"hasInvoice": True, "invoiceNumber": inv["invoiceNumber"], "customerName": c["profile"].get("fullName"),
                "pan": c["pan"], "state": state, "assessmentYear": c["assessmentYear"], "basicValue": basic,
                "isInterState": inter, "gstRate": rate, "cgstAmount": half, "sgstAmount": half, "igstAmount": igst,
                "billAmount": bill, "amountReceived": received, "balancePending": round(bill - received, 2),
                "paymentStatus": inv.get("paymentStatus", "Pending"), "paymentMode": inv.get("paymentMode"),
                "receiptDate": inv.get("receiptDate"), "paymentRemarks": inv.get("paymentRemarks"),
                "sacCode": inv.get("sacCode", "998231"), "createdAt": inv.get("createdAt"),
                "workflowStage": c["filing"]["workflowStage"]}

    def create_order(self, c):
        inv = self.invoice(c)
        if not self.payment_config.get("enabled"):
            raise Api(400, "Online payment is not enabled.")
        if inv.get("balancePending", 0) <= 0:
            raise Api(400, "Nothing is pending on your invoice.")
        self.orders += 1
        return {"success": True, "orderId": f"order_{self.orders:06d}", "amount": int(round(inv["balancePending"] * 100)),
                "currency": "INR", "keyId": self.payment_config.get("keyId"), "customerName": inv["customerName"],
                "email": c["email"], "mobile": c["profile"].get("mobile")}

    def notify_payment(self, c, body):
        if c["invoice"] is None:
            raise Api(400, "There is no invoice to pay.")
        mode = str(body.get("Mode") or "").strip()
        if not mode:
            raise Api(400, "Payment mode is required.")
        inv = c["invoice"]
        inv["paymentMode"], inv["receiptDate"] = mode, body.get("PaidOn")
        inv["paymentRemarks"] = f"Reference: {body.get('Reference') or '-'}"
        inv["paymentStatus"] = "Awaiting confirmation"
        return {"success": True, "message": "Thank you. Your CA has been notified and will confirm the payment."}

    def notifications(self, c):
        items = sorted(c["notifications"], key=lambda n: n["Id"], reverse=True)
        return {"notifications": items, "unreadCount": sum(1 for n in items if not n["isRead"])}

    def read_all(self, c):
        for n in c["notifications"]:
            if not n["isRead"]:
                n["isRead"], n["ReadAt"] = True, now()
        return {"success": True, "message": "All notifications marked as read."}

    def pdf(self, c):
        if c["filing"]["workflowStage"] != "Filed":
            raise Api(404, "The ITR PDF is available once your return has been filed.")
        lines = ["Income Tax Return - Acknowledgement", f"Name: {c['profile'].get('fullName') or ''}",
                 f"PAN: {c['pan']}", f"Assessment year: {c['assessmentYear']}",
                 f"Form: {c['profile'].get('itrFormType') or '-'}", f"Filed on: {c['filing'].get('workflowStageUpdatedAt')}"]
        text = "BT /F1 12 Tf 72 760 Td 16 TL " + " ".join(
            "(" + l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") '" for l in lines) + " ET"
        objects = ["<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                   "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R "
                   "/Resources << /Font << /F1 5 0 R >> >> >>",
                   f"<< /Length {len(text)} >>\nstream\n{text}\nendstream",
                   "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
        out, offsets = b"%PDF-1.4\n", []
        for i, body in enumerate(objects, 1):
            offsets.append(len(out))
            out += f"{i} 0 obj\n{body}\nendobj\n".encode("latin-1", "replace")
        xref = len(out)
        out += f"xref\n0 {len(objects) + 1}\n0000000000 65535 f \n".encode()
        out += "".join(f"{o:010d} 00000 n \n" for o in offsets).encode()
        out += f"trailer\n<< /Size {len(objects) + 1} /Root 1 0 R >>\nstartxref\n{xref}\n%%EOF\n".encode()
        return out


class Handler(BaseHTTPRequestHandler):
    portal = None

    def do_GET(self): self.handle_api("GET")
    def do_POST(self): self.handle_api("POST")
    def do_PUT(self): self.handle_api("PUT")
    def do_DELETE(self): self.handle_api("DELETE")

    def handle_api(self, method):
        p = self.portal
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        try:
            body = json.loads(raw) if raw.strip() else {}
        except ValueError:
            return self.send(400, {"message": "Body is not JSON."})
        path = self.path.split("?")[0].rstrip("/")
        with p.lock:
            try:
                return self.route(p, method, path, body if isinstance(body, dict) else {})
            except Api as e:
                return self.send(e.status, {"success": False, "message": e.message})

    def route(self, p, method, path, body):
        if (method, path) == ("POST", "/api/auth/login"):
            status, answer, cookie = p.login(body)
            return self.send(status, answer, cookie)
        if (method, path) == ("POST", "/api/auth/register"):
            return self.send(200, p.register(body))
        if (method, path) == ("POST", "/api/auth/forgot-password"):
            return self.send(200, {"success": True,
                                   "message": "If an account exists for that email or PAN, a reset link has been sent."})
        if (method, path) == ("POST", "/api/auth/change-password"):
            return self.send(200, p.change_password(body))
        if (method, path) == ("POST", "/api/auth/logout"):
            p.sessions.pop(self.token(), None)
            return self.send(200, {"success": True, "message": "Signed out."}, f"{COOKIE}=; Path=/; Max-Age=0")
        if not (path == "/api/auth/me" or path.startswith("/api/customer/")):
            raise Api(404, "Not found.")
        c = p.customers.get(p.sessions.get(self.token()))
        if c is None:
            raise Api(401, "Not signed in.")
        if (method, path) == ("GET", "/api/auth/me"):
            return self.send(200, {"id": c["id"], "name": c["profile"].get("fullName"), "email": c["email"], "role": "Customer"})
        sub = path[len("/api/customer/"):]
        m = re.match(r"^income/([a-z]+)(?:/([0-9]+))?$", sub)
        if method == "GET" and sub in ("profile", "income", "filing-status", "invoice", "payment/config", "notifications", "itr-pdf"):
            if sub == "itr-pdf":
                return self.send_pdf(p.pdf(c))
            answer = {"profile": p.profile, "income": p.income, "filing-status": lambda c: c["filing"],
                      "invoice": p.invoice, "payment/config": lambda c: p.payment_config,
                      "notifications": p.notifications}[sub](c)
            return self.send(200, answer)
        if (method, sub) == ("PUT", "profile"):
            return self.send(200, p.update_profile(c, body))
        if method == "PUT" and sub in ("income/deductions", "income/taxpaid"):
            c["deductions" if sub.endswith("deductions") else "taxPaid"] = {camel(k): v for k, v in body.items()}
            return self.send(200, {"success": True, "message": "Deductions saved." if sub.endswith("deductions") else "Tax paid saved."})
        if m and method == "POST" and m.group(2) is None:
            return self.send(200, p.save_entry(c, m.group(1), body))
        if m and method == "DELETE" and m.group(2) is not None:
            return self.send(200, p.delete_entry(c, m.group(1), m.group(2)))
        actions = {"submit": p.submit, "submit-for-filing": p.approve, "respond-clarification": p.respond,
                   "notify-payment": p.notify_payment,
                   "clear-action": lambda c, b: (c["filing"].update(actionRequired=False),
                                                 {"success": True, "message": "Alert dismissed."})[1],
                   "payment/create-order": lambda c, b: p.create_order(c),
                   "payment/verify": lambda c, b: {"success": False, "message":
                                                   "Payment could not be verified: online payment is not taken here."},
                   "notifications/read": lambda c, b: p.read_all(c)}
        if method == "POST" and sub in actions:
            return self.send(200, actions[sub](c, body))
        raise Api(404, "Not found.")

    def token(self):
        for part in (self.headers.get("Cookie") or "").split(";"):
            name, _, value = part.strip().partition("=")
            if name == COOKIE:
                return value
        return None

    def send(self, status, answer, cookie=None):
        data = json.dumps(answer).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        if cookie:
            self.send_header("Set-Cookie", cookie)
        self.end_headers()
        self.wfile.write(data)

    def send_pdf(self, data):
        self.send_response(200)
        self.send_header("Content-Type", "application/pdf")
        self.send_header("Content-Disposition", 'attachment; filename="ITR.pdf"')
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the portal API server.")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--seed", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"))
    args = parser.parse_args()
    with open(args.seed, encoding="utf-8") as f:
        Handler.portal = Portal(json.load(f))
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print(f"Portal stand-in on http://{args.host}:{args.port}/api/", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
