package com.dranetor.reports.formulas;
